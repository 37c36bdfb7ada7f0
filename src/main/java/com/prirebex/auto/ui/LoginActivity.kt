/*
 * Concrete login screen using BaseLoginActivity's behavior unchanged.
 */
package com.prirebex.auto.ui

class LoginActivity : BaseLoginActivity() {

}
