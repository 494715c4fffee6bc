/*
 * Checks a Java model repository by first rejecting a null or blank project name, then running
 * each registered per-type validator over every entity of that type and gathering their violations
 * into this validator's list.
 */
package ch.cydarel.scg.vera.validator;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

public class JavaModelValidator extends Validator<IJavaModelRepository> {

	private Validator<String> nameValidator = new Validator<String>() {
		@Override
		protected void validate(String name) {
			if (name == null || name.trim().isEmpty())
				addViolation("Invalid Metamodel name (null or empty)");
		}
	};
	private ValidatorMap<SourcedEntity> detailValidators = new ValidatorMap<SourcedEntity>();

	public <T extends SourcedEntity> void setDetailValidator(
			Class<T> type, Validator<T> validator) {
		// Registering a type again replaces its earlier validator.
		detailValidators.put(type, validator);
	}
	
	@Override
	protected final void validate(IJavaModelRepository model) {
		if (!nameValidator.isValid(model.getProjectName()))
			addViolationsOf(nameValidator);
		for (Class<? extends SourcedEntity> type : detailValidators.typeSet())
			validateEntities(type, model);
	}

	private <E extends SourcedEntity> void validateEntities(Class<E> type, IJavaModelRepository model) {
		Validator<E> detailValidator = detailValidators.get(type);
		// The nested validator clears its list on each isValid call, so a failing entity's
		// violations are copied here before the next entity is checked.
		for (E mmo : model.getAll(type))
			if (!detailValidator.isValid(mmo))
				addViolationsOf(detailValidator);
	}
}
