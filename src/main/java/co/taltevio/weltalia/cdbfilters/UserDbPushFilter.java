package co.taltevio.weltalia.cdbfilters;

import co.taltevio.weltalia.database.DefaultUserDbPushFilter;

//This class can override the default.
//If any of these methods are implemented they will be invoked instead.

public class UserDbPushFilter extends DefaultUserDbPushFilter {
}
