/*
 * Exposes a ListItemField to script code and reads and writes its ListItem value through runnables
 * handed to JsHelper.runOnUiThread; other members come from FieldWrapper. The getter fills a
 * ResultWaiter inside the runnable and then returns what it holds. The setter converts the script
 * value on the calling thread, so only the converted ListItem enters the runnable.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.ListItemField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.ListItem;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

@CustomWrapGen
public class ListItemFieldWrapper extends FieldWrapper implements ExtendedWrapper {

	public final static Class WRAPPED_CLASS = ListItemField.class;
	/**
	 * Typed copy of the object also given to FieldWrapper, so ListItemField methods can be called
	 * without a cast.
	 */
	private ListItemField javaObject;

	public ListItemFieldWrapper(ListItemField javaObject) {
		super(javaObject);
		this.javaObject = javaObject;
	}

	public ListItem getValue() {
		final ResultWaiter resultWaiter = new ResultWaiter();
		JsHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultWaiter.setResult(javaObject.getValue());

			}
		});
		// A result that is not a ListItem throws ClassCastException at this cast, while null
		// passes through.
		return (ListItem) resultWaiter.getResult();
	}

	public void setValue(Object jsValue) {
		final ListItem _value = JsHelper.jsToJava(jsValue,ListItem.class);
		JsHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				javaObject.setValue(_value);
			}
		});
	}



	@Override
	public ListItemField unwrap() {
		return javaObject;
	}

	@Override
	public Class getWrappedClass() {
		return WRAPPED_CLASS;
	}


}
