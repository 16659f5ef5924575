/**
 * The base of the interactive panels that take focus and commands on a page (the equalizer).
 */
public abstract class ControlWidget extends Widget {
}
