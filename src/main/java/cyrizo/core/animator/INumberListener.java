package cyrizo.core.animator;

/**
 * Told when a property proxy that holds a plain number changes.
 */
public interface INumberListener {
	void changed();
}
