/*
 * Holds a FilePresenterDetailsFragment for scripts without exposing any of its methods; it only
 * unwraps to the fragment and reports its class. It implements ExtendedWrapper directly rather
 * than extending BaseFragmentWrapper, as the gallery and default fragment wrappers do.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.FilePresenterDetailsFragment;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class FilePresenterDetailsFragmentWrapper  implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = FilePresenterDetailsFragment.class;

     private FilePresenterDetailsFragment javaObject;

     public FilePresenterDetailsFragmentWrapper(FilePresenterDetailsFragment javaObject){
            this.javaObject = javaObject;
     }

      @Override
      public FilePresenterDetailsFragment unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
