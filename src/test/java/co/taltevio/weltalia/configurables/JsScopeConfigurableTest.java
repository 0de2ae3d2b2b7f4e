/*
 * Checks that scripts can require the bundled lodash and moment modules, including moment's German
 * locale: doubling [1, 2] gives "2,4", and the month of 2020-03-01 formats as "März".
 */
package co.taltevio.weltalia.configurables;

import static org.junit.Assert.assertEquals;

import co.taltevio.weltalia.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsScopeConfigurableTest {

    @Test
    public void requiresPrecompiledModules() {
        TestApp.initJs();
        assertEquals("2,4 März", TestApp.js("var _ = require('commonjs/LodashJs');"
                + "var moment = require('commonjs/moment/moment'); require('commonjs/moment/locale/de');"
                + "_.map([1, 2], function (x) { return x * 2; }).join(',') + ' '"
                + " + moment('2020-03-01').locale('de').format('MMMM')"));
    }
}
