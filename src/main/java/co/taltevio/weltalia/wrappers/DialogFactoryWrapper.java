/*
 * Exposes DialogFactory's five creation methods to scripts and hands each created dialog back to
 * the caller. Each method converts its arguments on the calling thread, then runs the factory call
 * inside a Runnable given to JsHelper.runOnUiThread. That Runnable stores the created object in a
 * ResultWaiter. The method returns whatever the waiter's getResult yields, cast to the dialog
 * type. The waiter is the only link between the two threads, so the factory call must keep writing
 * to it through setResult.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.activities.EditImageDialog;
import co.taltevio.weltalia.custom.views.AttachmentsPopupContainer;
import co.taltevio.weltalia.dialogs.WeltaliaDialog;
import co.taltevio.weltalia.dialogs.DialogFactory;
import co.taltevio.weltalia.dialogs.PresenterCropDialog;
import co.taltevio.weltalia.dialogs.PresenterPreviewDialog;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

import java.util.List;

@CustomWrapGen
public class DialogFactoryWrapper  implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = DialogFactory.class;

     /**
      * The factory that every creation method delegates to; it is set once, in the constructor.
      */
     private DialogFactory javaObject;

     public DialogFactoryWrapper(DialogFactory javaObject){
            this.javaObject = javaObject;
     }

public AttachmentsPopupContainer createAttachmentsDialogInstance(Object rawJsMimeTypes, Object rawJsCallback) {
	// The mime types stay a raw List, while the callback is converted to the Callback interface
	// the factory expects.
	final List _mimeTypes = (List) JsHelper.jsToJava(rawJsMimeTypes, List.class);
         final Callback _callback = (Callback) JsHelper.jsToJava(rawJsCallback, Callback.class);
         // Declared as a raw ResultWaiter although built with a type argument, so getResult
         // returns Object and needs the cast at the end.
         final ResultWaiter resultWaiter = new ResultWaiter<AttachmentsPopupContainer>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		// Creation happens here, on the thread that runOnUiThread uses, not on the script's
		// thread.
		resultWaiter.setResult(javaObject.createAttachmentsDialogInstance(_mimeTypes,_callback));
            }
        });
        // Returns what the Runnable stored; the cast matches the type argument given to the
        // waiter.
        return (AttachmentsPopupContainer) resultWaiter.getResult();
}

public WeltaliaDialog createInstance(Object rawJsCallback) {
	final Callback _callback = (Callback) JsHelper.jsToJava(rawJsCallback, Callback.class);
         final ResultWaiter resultWaiter = new ResultWaiter<WeltaliaDialog>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		resultWaiter.setResult(javaObject.createInstance(_callback));
            }
        });
        return (WeltaliaDialog) resultWaiter.getResult();
}

public PresenterCropDialog createPresenterCropInstance(Object rawJsCallback, Object rawJsFilePresenter) {
	final Callback _callback = (Callback) JsHelper.jsToJava(rawJsCallback, Callback.class);
         // The argument order is callback first, then file presenter, here and in the two methods
         // below.
         final FilePresenter _filePresenter = (FilePresenter) JsHelper.jsToJava(rawJsFilePresenter, FilePresenter.class);
         final ResultWaiter resultWaiter = new ResultWaiter<PresenterCropDialog>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		resultWaiter.setResult(javaObject.createPresenterCropInstance(_callback,_filePresenter));
            }
        });
        return (PresenterCropDialog) resultWaiter.getResult();
}

/**
 * Returns an EditImageDialog from the activities package, while the crop and preview methods
 * return types from the dialogs package.
 */
public EditImageDialog createPresenterDrawInstance(Object rawJsCallback, Object rawJsFilePresenter) {
	final Callback _callback = (Callback) JsHelper.jsToJava(rawJsCallback, Callback.class);
         final FilePresenter _filePresenter = (FilePresenter) JsHelper.jsToJava(rawJsFilePresenter, FilePresenter.class);
         final ResultWaiter resultWaiter = new ResultWaiter<EditImageDialog>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		resultWaiter.setResult(javaObject.createPresenterDrawInstance(_callback,_filePresenter));
            }
        });
        return (EditImageDialog) resultWaiter.getResult();
}

public PresenterPreviewDialog createPresenterPreviewInstance(Object rawJsCallback, Object rawJsFilePresenter) {
	final Callback _callback = (Callback) JsHelper.jsToJava(rawJsCallback, Callback.class);
         final FilePresenter _filePresenter = (FilePresenter) JsHelper.jsToJava(rawJsFilePresenter, FilePresenter.class);
         final ResultWaiter resultWaiter = new ResultWaiter<PresenterPreviewDialog>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		resultWaiter.setResult(javaObject.createPresenterPreviewInstance(_callback,_filePresenter));
            }
        });
        return (PresenterPreviewDialog) resultWaiter.getResult();
}

   @Override
      public DialogFactory unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
