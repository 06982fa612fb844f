package com.xiaomi.finddevice.coreserver.business.historylocation;

/**
 * 根据两组经纬度计算直线距离（单位：公里）。
 */
public class HaversineDistance {

    // 地球平均半径（单位：公里）  
    private static final double EARTH_RADIUS = 6371.0;

    /**
     * 计算两组经纬度之间的直线距离
     *
     * @param lat1 第一组纬度
     * @param lon1 第一组经度
     * @param lat2 第二组纬度
     * @param lon2 第二组经度
     * @return 两组经纬度之间的直线距离（公里）
     */
    public static double calculateDistance(double lat1, double lon1, double lat2,
                                           double lon2) {

        // 将经纬度转换为弧度
        lat1 = Math.toRadians(lat1);
        // The trig functions below work in radians.
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        // 计算纬度和经度的差值  
        double latDiff = lat2 - lat1;
        double lonDiff = lon2 - lon1;

        // 使用Haversine公式计算直线距离  
        double a = Math.pow(Math.sin(latDiff / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(
                Math.sin(lonDiff / 2), 2);
        // Central angle in radians. atan2 stays stable for very close and near-antipodal points.
        // For example, one degree of latitude gives about 0.01745 × 6371 ≈ 111.2 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }

}
