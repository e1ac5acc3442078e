/*
 * Value objects describing a distributor: a name, the device build it applies to, and an ordered
 * list of key/value variables. BuildInfo snapshots android.os.Build fields into strings and keeps
 * a static copy for the running device. Its equals treats null fields on the receiver as
 * wildcards, so a partial BuildInfo can match the current device. Variable equality uses key and
 * value, while its ordering uses only order.
 */
package ru.pelraro.logic.content;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;

public class Distributor {
	private final String name;
	private final BuildInfo buildInfo;
	/**
	 * The list is stored as given, not copied. equals compares it with List.equals, so the same
	 * variables in a different order make two distributors unequal.
	 */
	private final List<Variable> variables;

	public Distributor(String name, BuildInfo buildInfo, List<Variable> variable) {
		this.name = name;
		this.buildInfo = buildInfo;
		this.variables = variable;
	}

	public String getName() {
		return name;
	}

	public BuildInfo getBuildInfo() {
		return buildInfo;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	@Override
	public String toString() {
		return "Distributor{mName='" + name + '\'' + ", mBuildInfo=" + buildInfo + ", mVariable=" + variables + '}';
	}

	/**
	 * This is a raw Comparable: compareTo casts its argument, so comparing with a non-Variable
	 * throws ClassCastException.
	 */
	public static final class Variable implements Comparable{
		private final String key;
		private final String value;
		private final int order;
		@Override
		public int compareTo(@NonNull Object o) {
			return compareByOrder((Variable) o);
		}

		public Variable(String key, String value, int order) {
			this.key = key;
			this.value = value;
			this.order = order;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public int compareByOrder(@NonNull Variable variable) {
			// Example: order 2 against 5 gives -1, and 5 against 5 gives 0. Two variables with
			// equal order compare as 0 even when key or value differ, since order plays no part in
			// equals.
			return order < variable.order ? -1 : order == variable.order ? 0 : 1;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Variable)) return false;

			Variable variable = (Variable) o;

			if (key != null ? !key.equals(variable.key) : variable.key != null) return false;
			return value != null ? value.equals(variable.value) : variable.value == null;

		}

		@Override
		public int hashCode() {
			int result = key != null ? key.hashCode() : 0;
			result = 31 * result + (value != null ? value.hashCode() : 0);
			return result;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Name, build info and variables are each compared null-safely. buildInfo uses
		// BuildInfo.equals with its null-wildcard rule.
		if (!(o instanceof Distributor)) return false;

		Distributor that = (Distributor) o;

		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (buildInfo != null ? !buildInfo.equals(that.buildInfo) : that.buildInfo != null) return false;
		return variables != null ? variables.equals(that.variables) : that.variables == null;

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (buildInfo != null ? buildInfo.hashCode() : 0);
		result = 31 * result + (variables != null ? variables.hashCode() : 0);
		return result;
	}

	public static final class BuildInfo {
		private final String board;
		private final String bootloader;
		private final String brand;
		private final String device;
		private final String fingerprint;
		private final String hardware;
		private final String manufacturer;
		private final String model;
		private final String product;
		private final String tags;
		private final String time;

		private BuildInfo(Builder builder) {
			board = builder.board;
			bootloader = builder.bootloader;
			brand = builder.brand;
			device = builder.device;
			fingerprint = builder.fingerprint;
			hardware = builder.hardware;
			manufacturer = builder.manufacturer;
			model = builder.model;
			product = builder.product;
			tags = builder.tags;
			time = builder.time;
		}

		/**
		 * This is built once, when BuildInfo is initialized, from the running device's Build
		 * constants. TIME is a long and is stored as its decimal string through setTimeMillis.
		 */
		private static final BuildInfo current = newBuilder()
				.setBoard(Build.BOARD)
				.setBootloader(Build.BOOTLOADER)
				.setBrand(Build.BRAND)
				.setDevice(Build.DEVICE)
				.setFingerprint(Build.FINGERPRINT)
				.setHardware(Build.HARDWARE)
				.setManufacturer(Build.MANUFACTURER)
				.setModel(Build.MODEL)
				.setProduct(Build.PRODUCT)
				.setTimeMillis(Build.TIME)
				.setTags(Build.TAGS)
				.build();

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof BuildInfo)) return false;

			BuildInfo buildInfo = (BuildInfo) o;

			// Each check applies only when this side's field is non-null, so a null field here
			// matches any value there. Example: a BuildInfo with only model set equals the current
			// one whenever the models match. current.equals(that partial one) is false whenever
			// the current device has a value the partial one lacks, so the comparison runs one
			// way.
			if (board != null && !board.equals(buildInfo.board)) return false;
			if (bootloader != null && !bootloader.equals(buildInfo.bootloader)) return false;
			if (brand != null && !brand.equals(buildInfo.brand)) return false;
			if (device != null && !device.equals(buildInfo.device)) return false;
			if (fingerprint != null && !fingerprint.equals(buildInfo.fingerprint)) return false;
			if (hardware != null && !hardware.equals(buildInfo.hardware)) return false;
			if (manufacturer != null && !manufacturer.equals(buildInfo.manufacturer)) return false;
			if (model != null && !model.equals(buildInfo.model)) return false;
			if (product != null && !product.equals(buildInfo.product)) return false;
			if (tags != null && !tags.equals(buildInfo.tags)) return false;
			return time == null || time.equals(buildInfo.time);

		}

		@Override
		public int hashCode() {
			// All eleven fields are mixed with the usual multiplier of 31, and each null field
			// contributes 0.
			int result = board != null ? board.hashCode() : 0;
			result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
			result = 31 * result + (brand != null ? brand.hashCode() : 0);
			result = 31 * result + (device != null ? device.hashCode() : 0);
			result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
			result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
			result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
			result = 31 * result + (model != null ? model.hashCode() : 0);
			result = 31 * result + (product != null ? product.hashCode() : 0);
			result = 31 * result + (tags != null ? tags.hashCode() : 0);
			result = 31 * result + (time != null ? time.hashCode() : 0);
			return result;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static BuildInfo getCurrent() {
			return current;
		}

		/**
		 * This is a mutable builder. Every setter returns the builder for chaining, and unset
		 * fields stay null, which BuildInfo.equals treats as matching anything.
		 */
		public static final class Builder {
			private String board;
			private String bootloader;
			private String brand;
			private String device;
			private String fingerprint;
			private String hardware;
			private String manufacturer;
			private String model;
			private String product;
			private String tags;
			private String time;

			private Builder() {
			}

			public Distributor.BuildInfo.Builder setBoard(String val) {
				board = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setBootloader(String val) {
				bootloader = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setBrand(String val) {
				brand = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setDevice(String val) {
				device = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setFingerprint(String val) {
				fingerprint = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setHardware(String val) {
				hardware = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setManufacturer(String val) {
				manufacturer = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setModel(String val) {
				model = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setProduct(String val) {
				product = val;
				return this;
			}

			public Distributor.BuildInfo.Builder setTags(String val) {
				tags = val;
				return this;
			}

			/**
			 * This takes time as text, while setTimeMillis is the long form. Whichever is called
			 * last overwrites the other.
			 */
			public Distributor.BuildInfo.Builder setTime(String val) {
				time = val;
				return this;
			}


			public Builder setTimeMillis(long timeMillis) {
				time = String.valueOf(timeMillis);
				return this;
			}

			/**
			 * Each build copies the builder's current values, so one builder can produce several
			 * BuildInfos.
			 */
			public Distributor.BuildInfo build() {
				return new Distributor.BuildInfo(this);
			}
		}
	}
}
