/*
 * Lists product kinds, each tied to a lowercase code string. fromCode looks one up by an exact,
 * case-sensitive match.
 */
package com.evvevik.chief.fso.mtrader.labels;

public enum ProductType {

	FUTURES("futures"),
	
	OPTIONS("options"),
	
	SPREAD("spread");
	
	private final String code;
	
	private ProductType(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public static ProductType fromCode(String code)
	{
		for(ProductType p: ProductType.values())
		{
			if(p.code.equals(code))
				return p;
		}
		// Unknown or null codes return null, so callers must check the result.
		return null;
	}
	
	
}
