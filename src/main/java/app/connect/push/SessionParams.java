/*
 * Parameter set for install events, with only the common fields and no extra members.
 */
package app.connect.push;

public class SessionParams extends BaseParams {
}
