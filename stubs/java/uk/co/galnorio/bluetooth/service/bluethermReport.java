// Stand-in for the reading parcel of the separate BlueTherm service app (a device service the app binds to; not served):
// the members the app reads, carried through a Parcel.
package uk.co.galnorio.bluetooth.service;

import android.os.Parcel;
import android.os.Parcelable;

public class bluethermReport implements Parcelable {
    public double Input1Reading;
    public double Input1Trim;
    public String emissivityValue = "";

    public static bluethermReport getEmptyReading() {
        return new bluethermReport();
    }

    public bluethermReport() {}

    protected bluethermReport(Parcel in) {
        Input1Reading = in.readDouble();
        Input1Trim = in.readDouble();
        emissivityValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Input1Reading);
        dest.writeDouble(Input1Trim);
        dest.writeString(emissivityValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<bluethermReport> CREATOR = new Creator<bluethermReport>() {
        @Override
        public bluethermReport createFromParcel(Parcel in) {
            return new bluethermReport(in);
        }

        @Override
        public bluethermReport[] newArray(int size) {
            return new bluethermReport[size];
        }
    };
}
