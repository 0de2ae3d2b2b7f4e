/*
 * Exposes a SeparatorField's style to script code and calls the field directly on the calling
 * thread. setStyle converts the script value to a plain Object with JsHelper.jsToJava before
 * passing it on.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.SeparatorField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class SeparatorFieldWrapper extends FieldWrapper implements ExtendedWrapper {

	public final static Class WRAPPED_CLASS = SeparatorField.class;
	/**
	 * Typed reference kept beside FieldWrapper's, so getStyle and setStyle need no cast.
	 */
	private SeparatorField javaObject;

	public SeparatorFieldWrapper(SeparatorField javaObject) {
		super(javaObject);
		this.javaObject = javaObject;
	}

	public Object getStyle() {
		return javaObject.getStyle();
	}

	public void setStyle(Object jsValue) {
		Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
		javaObject.setStyle(javaValue);
	}

	@Override
	public SeparatorField unwrap() {
		return javaObject;
	}

	@Override
	public Class getWrappedClass() {
		return WRAPPED_CLASS;
	}


}
