package cyrizo.core.model;

/**
 * Told when the model or one of its settings changes.
 */
public interface IModelListener {
	void modelChanged();
	void decimalPlacesChanged();
	void exponentialThresholdChanged();
	void useDegreesChanged();
	void situationActiveChanged();
	void isProtectedChanged();
	void modelCleared();
}
