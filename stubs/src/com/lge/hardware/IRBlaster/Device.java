// Stand-in for the LG IR blaster SDK's Device (not served by any registry): a device as parcelled by the IR service, for IControl.java.
package com.lge.hardware.IRBlaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device known to the IR service: its id (the deviceId IControl's calls take) and its name.
 * Parcelled as the id, then the name.
 */
public class Device implements Parcelable {

	public int id;
	public String name;

	private Device(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
	}

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
}
