package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/** The marketplace filter the driver set: dates, zones, service types and payment kinds. */
public final class CurrentMarketFilter implements Serializable {

    public ArrayList<Date> arrayDate = new ArrayList<>();

    public ArrayList<ZoneInfo> zones = new ArrayList<>();

    public ArrayList<ServiceOption> arrayServices = new ArrayList<>();

    public ArrayList<ServiceOption> arrayAddl = new ArrayList<>();

    public final ArrayList<Date> getArrayDate() {
        return this.arrayDate;
    }

    public final void setArrayDate(ArrayList<Date> arrayDate) {
        this.arrayDate = arrayDate;
    }

    public final ArrayList<ZoneInfo> getZones() {
        return this.zones;
    }

    public final void setZones(ArrayList<ZoneInfo> zones) {
        this.zones = zones;
    }

    public final ArrayList<ServiceOption> getArrayServices() {
        return this.arrayServices;
    }

    public final void setArrayServices(ArrayList<ServiceOption> arrayServices) {
        this.arrayServices = arrayServices;
    }

    public final ArrayList<ServiceOption> getArrayAddl() {
        return this.arrayAddl;
    }

    public final void setArrayAddl(ArrayList<ServiceOption> arrayAddl) {
        this.arrayAddl = arrayAddl;
    }
}
