package app.data.repository;

public class ConfigRepository {
}
