/*
 * Geographic helpers built on the Baidu map SDK's DistanceUtil, which gives metres between two
 * LatLng points. They provide a raw distance, a bearing from two coordinate pairs and a readable
 * distance label.
 */
package com.qz.liang.toumaps.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;

public class GeoUtil {
	
	
	/**
	 * 计算距离
	 */
	public static double getDistance(double lat1, double lon1,double lat2, double lon2){
		LatLng p1,p2;
		p1 = new LatLng(lat1, lon1);
		p2 = new LatLng(lat2, lon2);
		return DistanceUtil.getDistance(p1, p2);
	}
	
	
	/**
	 * Calculate bearing
	 */
	public static float calculateBearing(float lastbearing,double oy,double ox,double my_lat,double my_lon){
		// Coincident points keep lastbearing, so the caller's previous heading survives a
		// zero-length move.
		float bearing=lastbearing;
		if(!(oy==my_lat&&ox==my_lon)){			
			// When the latitudes or longitudes are equal, the bearing is one of the four axis
			// values and no trigonometry is needed.
			if(oy==my_lat){
				if(ox>my_lon){
					bearing=270f;
				}else{
					bearing=90f;
				}
			}else if(ox==my_lon){			
				if(oy>my_lat){
					bearing=180f;
				}else{
					bearing=0f;
				}
			}else{				
				double d1=GeoUtil.getDistance(my_lat, ox, oy, ox);
				double d2=GeoUtil.getDistance(oy, ox, my_lat, my_lon);
				// d1 is the north-south leg along longitude ox and d2 is the straight-line
				// distance, so acos(d1/d2) is the angle off the north-south axis; for example,
				// d1=500 and d2=1000 give 60 degrees.
				float bearing2=(float)Math.toDegrees(Math.acos(d1/d2));
				bearing=bearing2;
				// Each quadrant turns that angle off the north-south axis (0 or 180) toward its side.
				if(my_lat>oy&&my_lon>ox){
					bearing=bearing2;
				}else if(my_lat<oy&&my_lon>ox){
					bearing=180f-bearing2;
				}else if(my_lat<oy&&my_lon<ox){
					bearing=180f+bearing2;
				}else if(my_lat>oy&&my_lon<ox){
					bearing=360f-bearing2;
				}
			}			
		}
		return bearing;
	}
	 
	
	/**
	 * 格式化两点间距离，超过1000米时以千米表示
	 */
	public static String formatDistance(LatLng p1,LatLng p2){
		double dis=DistanceUtil.getDistance(p1, p2);
		DecimalFormat df=new DecimalFormat("#.#");
		// Example: 1234.56 m gives "1.2千米", 850 m gives "850米", and exactly 1000 m stays in metres
		// as "1000米".
		return dis>1000?df.format(dis/1000)+"千米":df.format(dis)+"米";
	}
	

}
