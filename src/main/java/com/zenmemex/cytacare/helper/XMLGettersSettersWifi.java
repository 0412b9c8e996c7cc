/*
 * Collects Wi-Fi spot fields into nine parallel lists, one per field, where each set call appends
 * a value rather than replacing one. Entry i of every list belongs to the same spot only if each
 * setter is called once per spot, in the same order. The getters return the lists themselves, so a
 * caller's changes show up here, and clearArrays empties all nine.
 */
package com.zenmemex.cytacare.helper;

import java.util.ArrayList;

public class XMLGettersSettersWifi
{	
	private final ArrayList<String> lat = new ArrayList<String>();
    private final ArrayList<String> lng = new ArrayList<String>();
    private final ArrayList<String> city = new ArrayList<String>();
    private final ArrayList<String> name = new ArrayList<String>();
    private final ArrayList<String> address = new ArrayList<String>();
    private final ArrayList<String> telephone = new ArrayList<String>();
    private final ArrayList<String> urls = new ArrayList<String>();
    private final ArrayList<String> logo = new ArrayList<String>();
    private final ArrayList<String> category = new ArrayList<String>();
    
    public ArrayList<String> getLat()
    {
    	return lat;
    }
    
    /**
     * Appends the value, so it must be called once per spot to keep indexes aligned with the other
     * lists.
     */
    public void setLat(String latitude)
    {
    	this.lat.add(latitude);
    }
    
    public ArrayList<String> getLng()
    {
    	return lng;
    }
    
    public void setLng(String longitude)
    {
    	this.lng.add(longitude);
    }
    
    public ArrayList<String> getCity()
	{
	    return city;
	}
	
	public void setCity(String city)
	{
		this.city.add(city);
	}
	
	public ArrayList<String> getName()
	{
	    return name;
	}
	
	public void setName(String name)
	{
		this.name.add(name);
	}
	
	public ArrayList<String> getAddress()
	{
	    return address;
	}
	
	public void setAddress(String address)
	{
		this.address.add(address);
	}
	
	public ArrayList<String> getTelephone()
	{
	    return telephone;
	}
	
	public void setTelephone(String telephone)
	{
		this.telephone.add(telephone);
	}
	
	public ArrayList<String> getUrl()
	{
	    return urls;
	}
	
	public void setUrl(String url)
	{
		this.urls.add(url);
	}
	
	public ArrayList<String> getLogo()
	{
	    return logo;
	}
	
	public void setLogo(String logo)
	{
		this.logo.add(logo);
	}

	public ArrayList<String> getCategory()
	{
	    return category;
	}
	
	public void setCategory(String category)
	{
		this.category.add(category);
	}
	
	/**
	 * Empties the lists in place, so any list already returned by a getter becomes empty too.
	 */
	public void clearArrays()
	{
		this.lat.clear();
		this.lng.clear();
		this.city.clear();
		this.address.clear();
		this.telephone.clear();
		this.urls.clear();
		this.logo.clear();
		this.category.clear();
		this.name.clear();	
	}
}
