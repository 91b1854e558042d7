/*
 * Holds app-wide constants: a logging switch, paired category arrays and nine ascending range
 * values.
 */
package earth.odi.service.config;

public class Config {
	public static final boolean SHOW_LOGS = true;

	public static final String[] KEYS = { "C000001","C000002","C000003","C000011","C000004",
			"C000006","C000007","C000008","C000009","C000010"
	};
	/**
	 * VALUES[i] labels KEYS[i]; index 3 pairs "C000011" with "Activity", so keep both orders
	 * aligned.
	 */
	public static final String[] VALUES = { "Food","NightLife","Trip","Activity","Shopping",
			"Cafe","Culture","Accomo.","Tradition","Personal"
	};
	public static final int [] mRange = { 1, 3, 5, 10, 30, 50, 100, 300, 100000000};
}
