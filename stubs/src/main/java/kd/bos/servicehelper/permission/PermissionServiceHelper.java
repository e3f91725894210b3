// Stand-in for the platform: its permission service, without a migration method of its own.
package kd.bos.servicehelper.permission;

/**
 * Empty here; the platform's helper has methods.
 */
public class PermissionServiceHelper {
}
