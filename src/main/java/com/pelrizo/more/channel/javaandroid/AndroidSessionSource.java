/*
 * Entity store that picks its session database from one flag: true returns getUserDatabase(),
 * false returns getStaticDatabase(), both inherited through EntityStore.
 */
package com.pelrizo.more.channel.javaandroid;

import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.model.java.ModelStore;
import com.pelrizo.more.util.java.query.AbstractDatabase;

public class AndroidSessionSource extends EntityStore 
{
	public AndroidSessionSource(ModelStore staticModel) 
	{
		super(staticModel);
	}

	@Override
	public AbstractDatabase selectSession(boolean isMobileUserDatabase)
	{
        return isMobileUserDatabase ? getUserDatabase() : getStaticDatabase();
	}

}
