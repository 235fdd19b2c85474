/*
 * Holds a chosen payment type code and a selection flag; it has no id and no title.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

public class DefaultPaymentRow extends Row implements Serializable
{
	public String type;
	public boolean isSelected;
	
	public DefaultPaymentRow()
	{
		type="";
	}
	
	/**
	 * Returns whether the new type is non-empty; a null argument is stored and then throws
	 * NullPointerException.
	 */
	public boolean setType(String type)
	{
		this.type=type;
		return !this.type.equals("");
	}
	
	public String getType()
	{
		return type;
	}


	public void setIsSelected(boolean isSelected)
	{
		this.isSelected=isSelected;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	
	@Override
	public String getId() 
	{
		return null;
	}

	@Override
	public String getTitle() 
	{
		return null;
	}	
}
