// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class MessageDataObjectCreator {

	public static MetaDataObject getProducerMessageDataObject() {
		return new MetaDataObject("ProducerMessage", "ProducerMessage");
	}

	public static MetaDataObject getConsumerMessageDataObject() {
		return new MetaDataObject("ConsumerMessage", "ConsumerMessage");
	}
}
