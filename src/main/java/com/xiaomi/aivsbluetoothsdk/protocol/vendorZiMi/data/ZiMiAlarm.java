/*
 * Holds one alarm's settings as plain ints plus optional trailing bytes, and turns them into two
 * forms: an Android Parcel for passing between components, and a compact byte record from
 * getRawData. The parcel constructor and writeToParcel must handle the fields in the same order,
 * with comments last, or unparceled alarms get shifted values. Setters store values without range
 * checks, and getRawData truncates every field except the year to one byte, so only the low 8 bits
 * survive.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class ZiMiAlarm implements Parcelable {
    /**
     * 闹钟id
     */
    private int alarmID;
    /**
     * 闹钟几时
     */
    private int alarmHour;
    /**
     * 闹钟几分
     */
    private int alarmMinute;
    /**
     * 闹钟开启年
     */
    private int startYear;
    /**
     * 闹钟开启月
     */
    private int startMonth;
    /**
     * 闹钟开启日
     */
    private int startDay;
    /**
     * 重复时几天
     */
    private int repeatTimes;
    /**
     * 如果闹钟每周重复本数据有效
     */
    private int weekMask;
    /**
     * 是否激活
     */
    private int actived;
    /**
     * 闹钟铃声文件Seq
     */
    private int toneSeq;
    /**
     * Encoded as the byte at offset 11 of getRawData. This class gives its values no meaning.
     */
    private int afterActiveAction;
    /**
     * 延时时间 minute
     */
    private int lazyTime;
    /**
     * 延时重复次数
     */
    private int lazyRepeatTimes;
    /**
     * Optional bytes appended after the 14 fixed bytes of getRawData, where null adds nothing. The
     * array is stored and returned by reference, not copied.
     */
    private byte[] comments;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. createByteArray returns
     * null when null was written, so a missing comments array survives the round trip.
     */
    private ZiMiAlarm(Parcel in) {
        alarmID = in.readInt();
        alarmHour = in.readInt();
        alarmMinute = in.readInt();
        startYear = in.readInt();
        startMonth = in.readInt();
        startDay = in.readInt();
        repeatTimes = in.readInt();
        weekMask = in.readInt();
        actived = in.readInt();
        toneSeq = in.readInt();
        afterActiveAction = in.readInt();
        lazyTime = in.readInt();
        lazyRepeatTimes = in.readInt();
        comments = in.createByteArray();
    }

    public ZiMiAlarm() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmID);
        dest.writeInt(alarmHour);
        dest.writeInt(alarmMinute);
        dest.writeInt(startYear);
        dest.writeInt(startMonth);
        dest.writeInt(startDay);
        dest.writeInt(repeatTimes);
        dest.writeInt(weekMask);
        dest.writeInt(actived);
        dest.writeInt(toneSeq);
        dest.writeInt(afterActiveAction);
        dest.writeInt(lazyTime);
        dest.writeInt(lazyRepeatTimes);
        dest.writeByteArray(comments);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild alarms from a Parcel.
     * newArray only allocates empty slots.
     */
    public static final Creator<ZiMiAlarm> CREATOR = new Creator<ZiMiAlarm>() {
        @Override
        public ZiMiAlarm createFromParcel(Parcel in) {
            return new ZiMiAlarm(in);
        }

        @Override
        public ZiMiAlarm[] newArray(int size) {
            return new ZiMiAlarm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActived() {
        return actived;
    }

    public int getAfterActiveAction() {
        return afterActiveAction;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it also alter later
     * getRawData output.
     */
    public byte[] getComments() {
        return comments;
    }

    public int getLazyRepeatTimes() {
        return lazyRepeatTimes;
    }

    public int getLazyTime() {
        return lazyTime;
    }

    public byte[] getRawData() {
        // Fixed layout by offset: 0 id, 1 hour, 2 minute, 3-4 start year, 5 month, 6 day, 7 repeat
        // times, 8 week mask, 9 active flag, 10 tone seq, 11 after-active action, 12 lazy time, 13
        // lazy repeat times.
        byte[] alarmData = new byte[14];
        byte[] arrData = new byte[1];
        // Each one-byte field is a narrowing cast that keeps only the low 8 bits. For example,
        // alarmID 300 becomes 44, and 255 is stored as byte -1.
        arrData[0] = (byte) alarmID;
        System.arraycopy(arrData, 0, alarmData, 0, 1);
        arrData[0] = (byte) alarmHour;
        System.arraycopy(arrData, 0, alarmData, 1, 1);
        arrData[0] = (byte) alarmMinute;
        System.arraycopy(arrData, 0, alarmData, 2, 1);
        // The start year is the only two-byte field. Its byte order is whatever
        // CHexConver.int2byte2 produces.
        System.arraycopy(CHexConver.int2byte2(startYear), 0, alarmData, 3, 2);
        arrData[0] = (byte) startMonth;
        System.arraycopy(arrData, 0, alarmData, 5, 1);
        arrData[0] = (byte) startDay;
        System.arraycopy(arrData, 0, alarmData, 6, 1);
        arrData[0] = (byte) repeatTimes;
        System.arraycopy(arrData, 0, alarmData, 7, 1);
        arrData[0] = (byte) weekMask;
        System.arraycopy(arrData, 0, alarmData, 8, 1);
        arrData[0] = (byte) actived;
        System.arraycopy(arrData, 0, alarmData, 9, 1);
        arrData[0] = (byte) toneSeq;
        System.arraycopy(arrData, 0, alarmData, 10, 1);
        arrData[0] = (byte) afterActiveAction;
        System.arraycopy(arrData, 0, alarmData, 11, 1);
        arrData[0] = (byte) lazyTime;
        System.arraycopy(arrData, 0, alarmData, 12, 1);
        arrData[0] = (byte) lazyRepeatTimes;
        System.arraycopy(arrData, 0, alarmData, 13, 1);
        // With comments of length 5 the result is 19 bytes. An empty array still yields a fresh
        // 14-byte copy, and null returns the 14 fixed bytes unchanged.
        if (comments != null) {
            byte[] alarmDataWithComment = new byte[alarmData.length + comments.length];
            System.arraycopy(alarmData, 0, alarmDataWithComment, 0, alarmData.length);
            System.arraycopy(comments, 0, alarmDataWithComment, alarmData.length, comments.length);
            return alarmDataWithComment;
        }

        return alarmData;

    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getToneSeq() {
        return toneSeq;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public void setAfterActiveAction(int afterActiveAction) {
        this.afterActiveAction = afterActiveAction;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public void setComments(byte[] comments) {
        this.comments = comments;
    }

    public void setLazyRepeatTimes(int lazyRepeatTimes) {
        this.lazyRepeatTimes = lazyRepeatTimes;
    }

    public void setLazyTime(int lazyTime) {
        this.lazyTime = lazyTime;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setToneSeq(int toneSeq) {
        this.toneSeq = toneSeq;
    }

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }


    @Override
    public String toString() {
        // The comments bytes are not included in this string.
        return "ZiMiAlarm{" +
                ", alarmID='" + alarmID + '\'' +
                ", alarmHour='" + alarmHour + '\'' +
                ", alarmMinute=" + alarmMinute + '\'' +
                ", startYear=" + startYear + '\'' +
                ", startMonth=" + startMonth + '\'' +
                ", startDay=" + startDay + '\'' +
                ", repeatTimes=" + repeatTimes + '\'' +
                ", weekMask=" + weekMask + '\'' +
                ", actived=" + actived + '\'' +
                ", toneSeq=" + toneSeq + '\'' +
                ", afterActiveAction=" + afterActiveAction + '\'' +
                ", lazyTime=" + lazyTime + '\'' +
                ", lazyRepeatTimes=" + lazyRepeatTimes + '\'' +
                '}';
    }
}
