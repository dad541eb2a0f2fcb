package com.fenvilix.features.utils;

/**
 * Ordered by String.compareTo on name. This is case-sensitive and not locale-aware, so "Zambia"
 * sorts before "ecuador".
 */
public class NamedCountryDTO implements Comparable<NamedCountryDTO> {
	public final CountryItemDTO countryItemDTO;
	public final String name;

	public NamedCountryDTO(String name, CountryItemDTO countryItemDTO) {
		this.name = name;
		this.countryItemDTO = countryItemDTO;
	}

	public CountryItemDTO getCountryItemDTO() {
		return countryItemDTO;
	}

	public String getName() {
		return name;
	}
	
	@Override
	public String toString()
	{
		// Returns the name, so list adapters that display toString show the country name.
		return getName();
	}

	@Override
	public int compareTo(NamedCountryDTO another) {
		return this.name.compareTo(another.getName());
	}
}
