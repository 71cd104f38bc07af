package app.account.api;

public class AccountRequest {
}
