// The session before login (LoginActivity): a login form on a default card, and a menu with the
// form in the drawer and the app's name and version in the header. A good login starts the
// session (MainActivity); a failed one shows why under the form.
var EventHandler = Packages.co.taltevio.weltalia.interfaces.js.EventHandler;

var MENU = [
    {label: 'Log in', location: 'default'},
    {label: 'About', location: 'header'}
];

// _userLogin's failure codes (LoginPresenterImpl).
var FAILURES = {
    403: 'name or password is incorrect.',
    412: 'the server cannot be reached.',
    419: 'name or password does not match the saved login.',
    420: 'the login could not be stored.',
    500: 'the app data could not be set up.'
};

// The controller that handles the menu's items (MenuItem's "controller").
var CONTROLLER = {docid: '_design/app', attachment: 'commonjs/preloginSession.js'};

function PreloginSession() {
}

PreloginSession.prototype.init = function (params) {
    params.menu.setAdapter({
        getCount: function () {
            return MENU.length;
        },
        getItem: function (position) {
            return {menuentry: MENU[position], controller: CONTROLLER};
        }
    });
    this.showLogin();
};

PreloginSession.prototype.trigger = function (name, payload) {
    if (name === 'menuItemSelected') {
        if (Number(payload) === 1) {
            this.showAbout();
        } else {
            this.showLogin();
        }
    }
};

PreloginSession.prototype.showLogin = function () {
    var fields = {
        name: fieldFactory.createInstance({type: 'string', id: 'name', label: 'Name'}),
        password: fieldFactory.createInstance({type: 'password', id: 'password', label: 'Password'}),
        rememberMe: fieldFactory.createInstance({type: 'boolean', id: 'rememberMe', label: 'Remember me'}),
        status: fieldFactory.createInstance({type: 'text', id: 'status', hidden: true})
    };
    var login = fieldFactory.createInstance({
        type: 'action', id: 'login', value: 'Log in',
        eventHandler: new EventHandler({
            onEvent: function (key) {
                if (key === 'click') {
                    logIn(fields);
                }
            }
        })
    });
    var card = createCard('default');
    card.setTitle('Log in');
    card.setFields([fields.name, fields.password, fields.rememberMe, fields.status, login]);
    _display({card: card});
};

PreloginSession.prototype.showAbout = function () {
    var card = createCard('default');
    card.setTitle('About');
    card.setFields([fieldFactory.createInstance({
        type: 'text', id: 'about', label: platform.config.name, value: 'Version ' + platform.build
    })]);
    _display({card: card});
};

function logIn(fields) {
    fields.status.setHidden(true);
    _userLogin(String(fields.name.getValue()), String(fields.password.getValue()),
        String(fields.rememberMe.getValue()) === 'true', platform.config.environment, {
            onSuccess: function () {
                _startSession();
            },
            onFail: function (status) {
                fields.status.setValue('Login failed (' + status + '): '
                    + (FAILURES[status] || 'please try again.'));
                fields.status.setHidden(false);
            }
        });
}

module.exports = PreloginSession;
