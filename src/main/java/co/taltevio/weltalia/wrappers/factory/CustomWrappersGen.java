/*
 * Maps each exposed Java type to its Rhino wrapper through a static wrap overload per type. Every
 * overload takes the object plus a Rhino Context, scope, static type and WrapFactory. Each returns
 * a newly built wrapper around that object. Java picks the overload at compile time from the
 * declared type of the first argument, so a caller must hold the object under one of the listed
 * types. If a type extends another listed type, the most specific overload wins. No state is kept,
 * so wrapping the same object twice gives two wrapper instances around one underlying object.
 */
package co.taltevio.weltalia.wrappers.factory;

import co.taltevio.weltalia.dialogs.WeltaliaDialog;
import co.taltevio.weltalia.dialogs.DialogFactory;
import co.taltevio.weltalia.fields.ActionField;
import co.taltevio.weltalia.fields.BooleanField;
import co.taltevio.weltalia.fields.BusinessCardField;
import co.taltevio.weltalia.fields.CarouselField;
import co.taltevio.weltalia.fields.DateField;
import co.taltevio.weltalia.fields.FieldFactory;
import co.taltevio.weltalia.fields.GraphField;
import co.taltevio.weltalia.fields.GroupField;
import co.taltevio.weltalia.fields.ImageField;
import co.taltevio.weltalia.fields.InputField;
import co.taltevio.weltalia.fields.ListItemField;
import co.taltevio.weltalia.fields.RadioField;
import co.taltevio.weltalia.fields.RichTextField;
import co.taltevio.weltalia.fields.SelectField;
import co.taltevio.weltalia.fields.SeparatorField;
import co.taltevio.weltalia.fields.TableField;
import co.taltevio.weltalia.fields.TextField;
import co.taltevio.weltalia.fields.TileField;
import co.taltevio.weltalia.fragments.AudioRecorderFragment;
import co.taltevio.weltalia.fragments.ContainerCardFragment;
import co.taltevio.weltalia.fragments.DefaultFragment;
import co.taltevio.weltalia.fragments.FilePresenterDetailsFragment;
import co.taltevio.weltalia.fragments.GalleryFragment;
import co.taltevio.weltalia.fragments.GalleryOverviewFragment;
import co.taltevio.weltalia.fragments.GridFragment;
import co.taltevio.weltalia.fragments.HomeFragment;
import co.taltevio.weltalia.fragments.ImageVideoRecorderFragment;
import co.taltevio.weltalia.fragments.LinearFragment;
import co.taltevio.weltalia.fragments.ListCardFragment;
import co.taltevio.weltalia.fragments.MessagingFragment;
import co.taltevio.weltalia.fragments.NavigationDrawerFragment;
import co.taltevio.weltalia.fragments.TabbedFragment;
import co.taltevio.weltalia.fragments.VideoConferenceFragment;
import co.taltevio.weltalia.fragments.WebViewFragment;
import co.taltevio.weltalia.jsexposed.AttachmentsModule;
import co.taltevio.weltalia.jsexposed.FunctionsHandler;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.models.LocalProgressImpl;
import co.taltevio.weltalia.resource.FileResource;
import co.taltevio.weltalia.wrappers.ActionFieldWrapper;
import co.taltevio.weltalia.wrappers.WeltaliaDialogWrapper;
import co.taltevio.weltalia.wrappers.AttachmentsModuleWrapper;
import co.taltevio.weltalia.wrappers.AudioRecorderFragmentWrapper;
import co.taltevio.weltalia.wrappers.BadgeWrapper;
import co.taltevio.weltalia.wrappers.BooleanFieldWrapper;
import co.taltevio.weltalia.wrappers.BusinessCardFieldWrapper;
import co.taltevio.weltalia.wrappers.CardActionWrapper;
import co.taltevio.weltalia.wrappers.CarouselFieldWrapper;
import co.taltevio.weltalia.wrappers.ContainerCardFragmentWrapper;
import co.taltevio.weltalia.wrappers.DateFieldWrapper;
import co.taltevio.weltalia.wrappers.DefaultFragmentWrapper;
import co.taltevio.weltalia.wrappers.DialogFactoryWrapper;
import co.taltevio.weltalia.wrappers.FieldFactoryWrapper;
import co.taltevio.weltalia.wrappers.FilePresenterDetailsFragmentWrapper;
import co.taltevio.weltalia.wrappers.FileResourceWrapper;
import co.taltevio.weltalia.wrappers.FunctionsHandlerWrapper;
import co.taltevio.weltalia.wrappers.GalleryFragmentWrapper;
import co.taltevio.weltalia.wrappers.GalleryOverviewFragmentWrapper;
import co.taltevio.weltalia.wrappers.GraphFieldWrapper;
import co.taltevio.weltalia.wrappers.GridFragmentWrapper;
import co.taltevio.weltalia.wrappers.GroupFieldWrapper;
import co.taltevio.weltalia.wrappers.HomeFragmentWrapper;
import co.taltevio.weltalia.wrappers.ImageFieldWrapper;
import co.taltevio.weltalia.wrappers.ImageVideoRecorderFragmentWrapper;
import co.taltevio.weltalia.wrappers.InputFieldWrapper;
import co.taltevio.weltalia.wrappers.LinearFragmentWrapper;
import co.taltevio.weltalia.wrappers.ListCardFragmentWrapper;
import co.taltevio.weltalia.wrappers.ListItemFieldWrapper;
import co.taltevio.weltalia.wrappers.LocalProgressImplWrapper;
import co.taltevio.weltalia.wrappers.MessagingFragmentWrapper;
import co.taltevio.weltalia.wrappers.NavigationDrawerFragmentWrapper;
import co.taltevio.weltalia.wrappers.RadioFieldWrapper;
import co.taltevio.weltalia.wrappers.RichTextFieldWrapper;
import co.taltevio.weltalia.wrappers.SelectFieldWrapper;
import co.taltevio.weltalia.wrappers.SeparatorFieldWrapper;
import co.taltevio.weltalia.wrappers.TabbedFragmentWrapper;
import co.taltevio.weltalia.wrappers.TableFieldWrapper;
import co.taltevio.weltalia.wrappers.TextFieldWrapper;
import co.taltevio.weltalia.wrappers.TileFieldWrapper;
import co.taltevio.weltalia.wrappers.VideoConferenceFragmentWrapper;
import co.taltevio.weltalia.wrappers.WebViewFragmentWrapper;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Has no fields, so every overload is independent and can be called from any thread without shared
 * state in this class.
 */
public class CustomWrappersGen {
	/**
	 * With so many overloads, a literal null argument is ambiguous and will not compile. A null
	 * held in a variable of a listed type does compile, and it is passed straight into that
	 * wrapper's constructor.
	 */
	public static AttachmentsModuleWrapper wrap(AttachmentsModule obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new AttachmentsModuleWrapper(obj);
	}

	public static FunctionsHandlerWrapper wrap(FunctionsHandler obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new FunctionsHandlerWrapper(obj);
	}

	/**
	 * Model objects such as card actions, progress and badges get overloads too, each building its
	 * matching wrapper from the object alone.
	 */
	public static CardActionWrapper wrap(CardAction obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new CardActionWrapper(obj);
	}

	public static LocalProgressImplWrapper wrap(LocalProgressImpl obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new LocalProgressImplWrapper(obj);
	}

	public static BadgeWrapper wrap(Badge obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new BadgeWrapper(obj);
	}

	/**
	 * Field overloads start here. Each takes a concrete field class, and there is no overload for
	 * the Field supertype, so a value typed only as Field matches none of them.
	 */
	public static SeparatorFieldWrapper wrap(SeparatorField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new SeparatorFieldWrapper(obj);
	}

	public static TextFieldWrapper wrap(TextField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new TextFieldWrapper(obj);
	}

	public static CarouselFieldWrapper wrap(CarouselField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new CarouselFieldWrapper(obj);
	}

	public static InputFieldWrapper wrap(InputField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new InputFieldWrapper(obj);
	}

	public static BusinessCardFieldWrapper wrap(BusinessCardField obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new BusinessCardFieldWrapper(obj);
	}

	public static SelectFieldWrapper wrap(SelectField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new SelectFieldWrapper(obj);
	}

	public static RadioFieldWrapper wrap(RadioField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new RadioFieldWrapper(obj);
	}

	public static TableFieldWrapper wrap(TableField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new TableFieldWrapper(obj);
	}

	public static RichTextFieldWrapper wrap(RichTextField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new RichTextFieldWrapper(obj);
	}

	public static ImageFieldWrapper wrap(ImageField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new ImageFieldWrapper(obj);
	}

	public static DateFieldWrapper wrap(DateField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new DateFieldWrapper(obj);
	}

	public static ListItemFieldWrapper wrap(ListItemField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new ListItemFieldWrapper(obj);
	}

	/**
	 * Builds the TileFieldWrapper, whose getters and setters route each tile call through the UI
	 * thread.
	 */
	public static TileFieldWrapper wrap(TileField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new TileFieldWrapper(obj);
	}

	public static GroupFieldWrapper wrap(GroupField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new GroupFieldWrapper(obj);
	}

	public static ActionFieldWrapper wrap(ActionField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new ActionFieldWrapper(obj);
	}

	public static BooleanFieldWrapper wrap(BooleanField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new BooleanFieldWrapper(obj);
	}

	/**
	 * Factories are wrapped like any other exposed object: the factory instance is passed
	 * unchanged to its wrapper's constructor.
	 */
	public static FieldFactoryWrapper wrap(FieldFactory obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new FieldFactoryWrapper(obj);
	}

	public static GraphFieldWrapper wrap(GraphField obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new GraphFieldWrapper(obj);
	}

	/**
	 * Dialog support is split across two overloads: one for the factory and one for the dialog it
	 * relates to, each with its own wrapper type.
	 */
	public static DialogFactoryWrapper wrap(DialogFactory obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new DialogFactoryWrapper(obj);
	}

	public static WeltaliaDialogWrapper wrap(WeltaliaDialog obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new WeltaliaDialogWrapper(obj);
	}

	/**
	 * Fragment overloads begin here. Each returns its own concrete wrapper type, so a caller that
	 * stores the result can use wrapper-specific methods without a cast.
	 */
	public static LinearFragmentWrapper wrap(LinearFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new LinearFragmentWrapper(obj);
	}

	public static NavigationDrawerFragmentWrapper wrap(
			NavigationDrawerFragment obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new NavigationDrawerFragmentWrapper(obj);
	}

	public static GalleryFragmentWrapper wrap(GalleryFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new GalleryFragmentWrapper(obj);
	}

	public static ContainerCardFragmentWrapper wrap(ContainerCardFragment obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new ContainerCardFragmentWrapper(obj);
	}

	public static ListCardFragmentWrapper wrap(ListCardFragment obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new ListCardFragmentWrapper(obj);
	}

	public static AudioRecorderFragmentWrapper wrap(
			AudioRecorderFragment obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new AudioRecorderFragmentWrapper(obj);
	}

	public static HomeFragmentWrapper wrap(HomeFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new HomeFragmentWrapper(obj);
	}

	/**
	 * Builds the WebViewFragmentWrapper. Its style accessors run on the calling thread, while its
	 * other setters post to the UI thread.
	 */
	public static WebViewFragmentWrapper wrap(WebViewFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new WebViewFragmentWrapper(obj);
	}

	public static ImageVideoRecorderFragmentWrapper wrap(
			ImageVideoRecorderFragment obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new ImageVideoRecorderFragmentWrapper(obj);
	}

	public static MessagingFragmentWrapper wrap(MessagingFragment obj,
			Context cx, Scriptable scope, Class staticType, WrapFactory wf) {
		return new MessagingFragmentWrapper(obj);
	}

	public static TabbedFragmentWrapper wrap(TabbedFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new TabbedFragmentWrapper(obj);
	}

	public static DefaultFragmentWrapper wrap(DefaultFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new DefaultFragmentWrapper(obj);
	}

    /**
     * Builds the VideoConferenceFragmentWrapper, which converts its configuration and session
     * strings before posting them to the UI thread.
     */
    public static VideoConferenceFragmentWrapper wrap(VideoConferenceFragment obj, Context cx,
                                         Scriptable scope, Class staticType, WrapFactory wf) {
        return new VideoConferenceFragmentWrapper(obj);
    }

	public static GridFragmentWrapper wrap(GridFragment obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new GridFragmentWrapper(obj);
	}

	public static FilePresenterDetailsFragmentWrapper wrap(
			FilePresenterDetailsFragment obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new FilePresenterDetailsFragmentWrapper(obj);
	}

	public static GalleryOverviewFragmentWrapper wrap(
			GalleryOverviewFragment obj, Context cx, Scriptable scope,
			Class staticType, WrapFactory wf) {
		return new GalleryOverviewFragmentWrapper(obj);
	}

	/**
	 * FileResource has an overload of its own. Since no overload covers a supertype, a resource
	 * class not listed here has no wrapper in this class.
	 */
	public static FileResourceWrapper wrap(FileResource obj, Context cx,
			Scriptable scope, Class staticType, WrapFactory wf) {
		return new FileResourceWrapper(obj);
	}
}
