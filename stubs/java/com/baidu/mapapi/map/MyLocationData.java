// Stand-in for the MyLocationData of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

/**
 * The device's location as the map shows it: a point (the stand-in draws no accuracy circle and
 * no direction).
 */
public class MyLocationData {
	final double latitude;
	final double longitude;

	MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
	}

	public static class Builder {
		private double latitude;
		private double longitude;

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
