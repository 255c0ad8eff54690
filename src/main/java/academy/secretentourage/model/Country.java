package academy.secretentourage.model;

/**
 * One country of the location spinner, which shows its name. Sorts by name.
 */
public class Country implements Comparable<Country> {

    private String iso3;
    private String code;
    private String name;

    public Country(String iso3, String code, String name) {
        this.iso3 = iso3;
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Country other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }

}
