package ru.pelraro.registration.ui;

/**
 * The registration form shown inside the login screen when the login flow asks to register
 * (Message START_DOREGISTRATION): the same form and confirmation as the registration screen.
 */
public class DoregistrationFragment extends RegistrationMailRuFragment {
}
