package co.taltevio.weltalia.interfaces.js;

import co.taltevio.weltalia.fragments.ContainerCardFragment;
import co.taltevio.weltalia.wrappers.BaseFragmentWrapper;

/**
 * Class used for providing cards into {@link ContainerCardFragment}
 */

public interface ContainerCardAdapter {

    /**
     * Returns the card at the position, from 0 to getCount minus 1.
     */
    BaseFragmentWrapper getCard(int position);

    int getCount();

    /**
     * Method that will call {@link ContainerCardFragment} to get reference on itself in container card adapter
     *
     * @param containerCardFragment
     */
    void setContainerCard(ContainerCardFragment containerCardFragment);
}
