// Stand-in for the HorizonSDK camera engine's HVTVars: the enums the app and the vendored filters name.
package com.garmevel.horizonSDK;

public class HVTVars {
    public enum CameraMode { VIDEO }

    public enum HVTLevelerCropMode { FLEX, ROTATE, LOCKED }

    /** Only named as a parameter type; no caller passes a value. */
    public enum HVTLevelerLockedOrientation { }
}
