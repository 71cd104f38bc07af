package app.account;

public interface CountryService {
}
