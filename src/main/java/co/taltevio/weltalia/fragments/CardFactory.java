/*
 * Turns a card type key into a new card fragment. The key is resolved with CardType.fromKey, and
 * the matching fragment is constructed inside a Runnable passed to JsHelper.runOnUiThread. The
 * calling thread then takes the fragment from a ResultWaiter that the Runnable fills.
 */
package co.taltevio.weltalia.fragments;

import co.taltevio.weltalia.enums.CardType;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.threading.ResultWaiter;

public class CardFactory {

    /**
     * Creates the card fragment for the given card type key on the UI thread
     * and waits for it.
     * @param card card type key
     * @return card fragment
     */
    public static BaseFragment create(final String card) {
        // Carries the fragment from the UI-thread Runnable back to the caller of create.
        final ResultWaiter<BaseFragment> cardWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key is resolved inside the Runnable, so any exception from fromKey or from
                // the switch is raised on the UI thread, not in the caller.
                CardType cardType = CardType.fromKey(card);
                BaseFragment fragment;
                // Each case builds a fresh fragment; no instance is cached or shared between
                // calls.
                switch (cardType) {
                    case HOME: {
                        fragment = new HomeFragment();
                        break;
                    } case TABS: {

                        fragment = new TabbedFragment();
                        break;
                    }case WEB_VIEW: {
                        fragment = new WebViewFragment();
                        break;
                    } case MESSAGING: {
                        fragment = new MessagingFragment();
                        break;
                    } case CONTAINER: {
                        fragment = new ContainerCardFragment();
                        break;
                    } case GALLERY: {
                        fragment = new GalleryFragment();
                        break;
                    }
                    case VIDEO_CONFERENCE: {
                        fragment = new VideoConferenceFragment();
                        break;
                    }
                    case RECORDER_IMAGE_VIDEO: {
                        fragment = new ImageVideoRecorderFragment();
                        break;
                    }
                    case RECORDER_AUDIO: {
                        fragment = new AudioRecorderFragment();
                        break;
                    }
                    case DEFAULT: {
                        fragment = new DefaultFragment();
                        break;
                    }
                    case LIST_ADAPTER_CARD: {
                        fragment = new ListCardFragment();
                        break;
                    }
                    case LINEAR: {
                        fragment = new LinearFragment();
                        break;
                    }
                    case GRID: {
                        fragment = new GridFragment();
                        break;
                    }
                    default: {
                        // Thrown on the UI thread for an enum value without a case, so setResult
                        // is never called for that request.
                        throw new RuntimeException("Card type unknown!: " + card);
                    }
                }

                // Storing the fragment is the last step, so the caller only ever receives a fully
                // constructed instance.
                cardWaiter.setResult(fragment);
            }
        });
        // Hands back the fragment that the Runnable stored through setResult.
        return cardWaiter.getResult();
    }




}
