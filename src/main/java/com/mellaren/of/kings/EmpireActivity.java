package com.mellaren.of.kings;

import com.mellaren.of.publish.GlobalPublishImpl;

import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.publish.AbstractPublishImpl;

/**
 * The game activity of the global market build.
 */
public class EmpireActivity extends IF
{
	@Override
	protected AbstractPublishImpl createPublishImpl()
	{
		return new GlobalPublishImpl();
	}
}
