package app.passport;

/**
 * A data group of an ISO 18013 driving licence chip.
 */
public abstract class DrivingLicenseDataGroup extends DrivingLicenseFile {
}
