package com.evsanix.launcher

import android.os.Parcel
import android.os.Parcelable

import java.net.InetAddress

/** One game server of the server list; plotPoints holds its player counts of the last 24 hours. */
class SAMPServerInfo(
    var id: Int = 0,
    var serverName: String = "",
    var currentPlayerCount: Int = 0,
    var maxPlayerCount: Int = 0,
    var favorite: Boolean = false,
    var source: Source = Source.ARIZONA,
    var plotPoints: List<Int> = listOf(),
    var hasPassword: Boolean = false,
    var address: InetAddress = InetAddress.getLoopbackAddress(),
    var port: Int = 0
) : Parcelable {
    enum class Source { ARIZONA, DIAMOND, VILLAGE, EVOLVE }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(serverName)
        parcel.writeInt(currentPlayerCount)
        parcel.writeInt(maxPlayerCount)
        parcel.writeInt(if (favorite) 1 else 0)
        parcel.writeString(source.name)
        parcel.writeIntArray(plotPoints.toIntArray())
        parcel.writeInt(if (hasPassword) 1 else 0)
        parcel.writeByteArray(address.address)
        parcel.writeInt(port)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SAMPServerInfo> {
        override fun createFromParcel(parcel: Parcel) = SAMPServerInfo(
            parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt() != 0,
            Source.valueOf(parcel.readString()!!), parcel.createIntArray()!!.toList(), parcel.readInt() != 0,
            InetAddress.getByAddress(parcel.createByteArray()), parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<SAMPServerInfo>(size)
    }
}
