package unnamed;

public final class JobHolder implements ru1 {
    private final hv1 job;

    public JobHolder(hv1 job) {
        this.job = job;
    }

    @Override
    public hv1 a() {
        return this.job;
    }

    @Override
    public boolean isActive() {
        // Always reports inactive, whatever the state of the held job.
        return false;
    }

    @Override
    public String toString() {
        // The job's description is used only when ut1.c() holds.
        return (ut1.c() ? this.a().p("New") : super.toString());
    }
}
