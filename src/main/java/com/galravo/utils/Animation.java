package com.galravo.utils;

/**
 * Easing functions: t is the elapsed time (kept within 0..d), b the start value, c the change and
 * d the duration.
 */
public class Animation {

    public static float easeLinear(double t, double b, double c, double d) {
        return (float) (c * clamp(t, d) / d + b);
    }

    public static float easeInQuad(double t, double b, double c, double d) {
        double p = clamp(t, d) / d;
        return (float) (c * p * p + b);
    }

    public static float easeOutQuad(double t, double b, double c, double d) {
        double p = clamp(t, d) / d;
        return (float) (-c * p * (p - 2) + b);
    }

    private static double clamp(double t, double d) {
        return Math.max(0, Math.min(t, d));
    }
}
