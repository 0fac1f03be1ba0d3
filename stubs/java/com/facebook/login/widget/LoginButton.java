/*
 * Stand-in for Facebook Login's LoginButton (com.facebook.login.widget.LoginButton). The project only
 * checks that this class exists, to know Facebook Login is present.
 */
package com.facebook.login.widget;

public class LoginButton {
}
