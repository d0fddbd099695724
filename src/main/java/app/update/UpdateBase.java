/*
 * Empty public class in app.update that declares no members.
 */
package app.update;

public class UpdateBase {
}
