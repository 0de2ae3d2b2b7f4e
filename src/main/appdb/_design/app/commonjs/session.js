// The session after login (MainActivity): a home card that names the user and offers "Log out";
// the drawer offers the same.
var EventHandler = Packages.co.taltevio.weltalia.interfaces.js.EventHandler;

var MENU = [
    {label: 'Home'},
    {label: 'Log out'}
];

// The controller that handles the menu's items (MenuItem's "controller").
var CONTROLLER = {docid: '_design/app', attachment: 'commonjs/session.js'};

function Session() {
}

Session.prototype.init = function (params) {
    params.menu.setAdapter({
        getCount: function () {
            return MENU.length;
        },
        getItem: function (position) {
            return {menuentry: MENU[position], controller: CONTROLLER};
        }
    });
    this.showHome();
};

Session.prototype.trigger = function (name, payload) {
    if (name === 'menuItemSelected') {
        if (Number(payload) === 1) {
            _logout({});
        } else {
            this.showHome();
        }
    }
};

Session.prototype.showHome = function () {
    var logout = fieldFactory.createInstance({
        type: 'action', id: 'logout', value: 'Log out',
        eventHandler: new EventHandler({
            onEvent: function (key) {
                if (key === 'click') {
                    _logout({});
                }
            }
        })
    });
    var card = createCard('default');
    card.setTitle('Home');
    card.setFields([
        fieldFactory.createInstance({type: 'text', id: 'user', label: 'Logged in as', value: JSON.parse(_info()).name}),
        logout
    ]);
    _display({card: card});
};

module.exports = Session;
