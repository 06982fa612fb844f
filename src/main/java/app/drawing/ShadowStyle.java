/*
 * Describes a shadow as public, mutable color, spread, offset and scale fields, filled in through
 * a nested builder that writes into one instance and returns that same instance from build(). The
 * preset shadows are built once as public, non-final static fields, so a change made to one
 * through its reference is seen by every holder of it.
 */
package app.drawing;

/**
 *             ShadowStyle - shadow effect descriptor
 *
 * Holds color + offset + spread + scale for a shadow pass.
 * Use ShadowStyle.Builder to construct custom styles.
 */

public class ShadowStyle {

	public int color, spread, offsetX, offsetY;
	public float scale = 1.0f;

	// ── Builder ────────────────────────────────────────────────────────────

	public static class Builder {

		/**
		 * build() returns this object without copying it, so setter calls made after build() still
		 * change the style already handed out.
		 */
		public final ShadowStyle style = new ShadowStyle();

		/**
		 * Spread is reset to 0 here, while color keeps whatever it already held (0 on a fresh
		 * builder).
		 */
		public Builder setOffset(int offsetX, int offsetY) {
			style.spread  = 0;
			style.offsetX = offsetX;
			style.offsetY = offsetY;
			return this;
		}

		public Builder setColorOffset(int color, int offsetX, int offsetY) {
			style.color   = color;
			style.spread  = 0;
			style.offsetX = offsetX;
			style.offsetY = offsetY;
			return this;
		}

		/**
		 * This is the only setter that can leave a nonzero spread; none of the setters touch
		 * scale, so it stays 1.0.
		 */
		public Builder setFull(int color, int spread, int offsetX, int offsetY) {
			style.color   = color;
			style.spread  = spread;
			style.offsetX = offsetX;
			style.offsetY = offsetY;
			return this;
		}

		public ShadowStyle build() { return style; }
	}

	// ── Preset styles ──────────────────────────────────────────────────────

	public static ShadowStyle softShadow   = new Builder().setColorOffset(0x45000000, 26,  46 ).build();

	/**
	 * Every preset goes through setColorOffset, so each one has spread 0 and scale 1.0.
	 */
	public static ShadowStyle bottomShadow = new Builder().setColorOffset(0x52000000, 33,  52 ).build();

	public static ShadowStyle topShadow    = new Builder().setColorOffset(0x52000000, 77,  52 ).build();

	public static ShadowStyle heavyShadow  = new Builder().setColorOffset(0x66000000, 105, 92).build();

	public static ShadowStyle flatShadow  = new Builder().setColorOffset(0x4d000000, 0, 79).build();
}
