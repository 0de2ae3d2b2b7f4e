/*
 * Wraps a GalleryOverviewFragment and adds nothing to BaseFragmentWrapper's calls except unwrap
 * and getWrappedClass, which report the fragment under its own narrower type.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.GalleryOverviewFragment;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class GalleryOverviewFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = GalleryOverviewFragment.class;

     /**
      * Kept so unwrap can return the fragment as a GalleryOverviewFragment without a cast.
      */
     private GalleryOverviewFragment javaObject;

     public GalleryOverviewFragmentWrapper(GalleryOverviewFragment javaObject){
	    super(javaObject);

            this.javaObject = javaObject;
     }

      @Override
      public GalleryOverviewFragment unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
