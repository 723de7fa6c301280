// Stand-in for AE2's PowerMultiplier: ONE, or CONFIG (the configured power usage factor, host-settable).
package appeng.api.config;

public enum PowerMultiplier {
    ONE, CONFIG;

    public double multiplier = 1.0;

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}
