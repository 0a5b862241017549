/*
 * The callback for a change-password answer; state is true only when the server answered true.
 */
package cw.cex.integrate;

public interface IChangePassword {
	void OnChangePasswordResponse(boolean state);
}
