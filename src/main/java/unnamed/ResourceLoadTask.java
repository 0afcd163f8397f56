package unnamed;

public class ResourceLoadTask extends zu<pu> {

  private final fs callback;

  public ResourceLoadTask(pu model, fs callback) {
    super(model);
    this.callback = callback;
  }

  @Override
  public void a() {
    callback.a(a.d());
  }

  @Override
  public int getSize() {
    // Size comes from the same a.d() value that a() hands to the callback.
    return fy.e(a.d());
  }
}
