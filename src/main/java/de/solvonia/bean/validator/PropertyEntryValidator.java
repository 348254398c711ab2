/*
 * Validates values bound to one PropertyEntry field against the Hibernate Validator constraints
 * declared on that field, for use as a Beans Binding validator. The constructor builds one
 * validator per constraint annotation and pairs each with a message interpolator. validate then
 * runs them in the field's annotation order and reports the outcome to an optional error handler.
 */
package de.solvonia.bean.validator;

import de.solvonia.bean.PropertyEntry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.hibernate.validator.ValidatorClass;
import org.hibernate.validator.interpolator.DefaultMessageInterpolator;
import org.jdesktop.beansbinding.Validator;

public class PropertyEntryValidator<T> extends Validator<Object> {
	private PropertyEntry<T> entry;
	private List<org.hibernate.validator.Validator<?>> validators;
	private ValidationErrorHandler errorHandler;
	private ResourceBundle messageBundle = ResourceBundle
			.getBundle("org.hibernate.validator.resources.DefaultValidatorMessages");
	private Map<org.hibernate.validator.Validator<?>, DefaultMessageInterpolator> interpolators;

	public PropertyEntryValidator(PropertyEntry<T> entry) {
		this(entry, null);
	}

	public PropertyEntryValidator(PropertyEntry<T> entry,
			ValidationErrorHandler errorHandler) {
		this.entry = entry;
		this.errorHandler = errorHandler;
		initValidators(entry.getField());
	}

	protected void initValidators(Field field) {
		this.validators = new ArrayList<org.hibernate.validator.Validator<?>>();
		this.interpolators = new HashMap<org.hibernate.validator.Validator<?>, DefaultMessageInterpolator>();
		for (Annotation annotation : field.getAnnotations()) {
			// Annotations without a ValidatorClass meta-annotation, such as Property, yield null
			// and are skipped.
			org.hibernate.validator.Validator<?> validator = createValidator(annotation);
			if (validator != null) {
				validators.add(validator);
				DefaultMessageInterpolator interpolator = new DefaultMessageInterpolator();
				// Each interpolator gets the default message bundle and its own annotation, so it
				// can render that constraint's message.
				interpolator.initialize(messageBundle, messageBundle);
				interpolator.initialize(annotation, null);
				interpolators.put(validator, interpolator);
			}
		}
	}

	protected org.hibernate.validator.Validator createValidator(
			Annotation annotation) {
		try {
			ValidatorClass validatorClass = annotation.annotationType()
					.getAnnotation(ValidatorClass.class);
			if (validatorClass == null) {
				return null;
			}
			// The validator class needs a public no-argument constructor; any failure here aborts
			// construction of the whole validator with IllegalArgumentException.
			org.hibernate.validator.Validator beanValidator = validatorClass.value().newInstance();
			beanValidator.initialize(annotation);
			return beanValidator;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"could not instantiate ClassValidator", e);
		}
	}

	@SuppressWarnings("unchecked")
	public Result validate(Object value) {
		// The first failing constraint decides: its message goes to the handler and into the
		// Result, and later constraints are not checked.
		for (org.hibernate.validator.Validator<?> validator : this.validators) {
			if (!((org.hibernate.validator.Validator) validator)
					.isValid(value)) {
				
				DefaultMessageInterpolator interpolator = interpolators.get(validator);
				String msg = interpolator.interpolate(interpolator.getAnnotationMessage(),null,null);
				
				if (errorHandler != null) {
					errorHandler.handleValidationError(entry, msg);
				}
				return new Result(value, msg);

			}
		}
		// Passing null tells the handler this entry is valid again; the null return is Beans
		// Binding's signal for success.
		if (errorHandler != null) {
			errorHandler.handleValidationError(entry, null);
		}
		return null;
	}
}
