package biometric;

/**
 * How biometric sign-in may be offered.
 */
public class BiometricSettings {

    /** Whether a secure lock screen may stand in when biometrics cannot be used. */
    public boolean deviceCredentialAllowed;
}
