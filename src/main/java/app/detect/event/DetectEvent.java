/*
 * Empty base type that BallsInfoEvent and EvnoRelEvent both extend.
 */
package app.detect.event;

public class DetectEvent {
}
