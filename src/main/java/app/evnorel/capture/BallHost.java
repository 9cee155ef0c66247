/*
 * Empty marker interface with no methods; FloatingBallController implements it.
 */
package app.evnorel.capture;

public interface BallHost {
}
