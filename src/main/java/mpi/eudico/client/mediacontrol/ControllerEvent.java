package mpi.eudico.client.mediacontrol;

/**
 * An event of the media controller that viewers follow.
 */
public class ControllerEvent {
}
