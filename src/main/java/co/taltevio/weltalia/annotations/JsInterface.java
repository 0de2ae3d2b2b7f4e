package co.taltevio.weltalia.annotations;

/**
 * Marks classes exposed to JavaScript.
 */
public @interface JsInterface {}
//indicates classes exposed to javascript
