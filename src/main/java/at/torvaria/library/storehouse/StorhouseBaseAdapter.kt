/*
 * The base adapter holds a Callable, a coroutine scope and a strategy, all supplied by prepare,
 * along with child adapters added through bindAdapter. setUserInfo sends the map to the call's
 * handler and then down through every bound child in turn. event logs through the strategy, so
 * prepare must run before it.
 */
package at.torvaria.library.storehouse

import at.torvaria.library.storehouse.call.Callable
import at.torvaria.library.storehouse.logger.StorehouseLogger
import at.torvaria.library.storehouse.logger.event
import at.torvaria.library.storehouse.strategy.BaseStrategy

import kotlinx.coroutines.CoroutineScope

open class StorhouseBaseAdapter{
   private var call: Callable? = null
   lateinit var scope: CoroutineScope
   lateinit var strategy: BaseStrategy

   fun setUserInfo(info :Map<String,Any>){
      call?.isSetUserInfoHandler(info)
      adapterCollection.forEach {
         it.setUserInfo(info)
      }
   }

   open fun prepare(
      newCall: Callable?,
      scope: CoroutineScope,
      strategy: BaseStrategy
   ) {
      this.call = newCall
      this.scope = scope
      this.strategy = strategy
   }

   fun handler(handler :SpecialHandlerType ){
      specialHandling = handler
   }

   private val adapterCollection = arrayListOf<StorhouseBaseAdapter>()

   fun bindAdapter(adapter : StorhouseBaseAdapter){
      adapterCollection.add(adapter)
   }

   /**
    * Casts strategy to StorehouseLogger; any other strategy type throws ClassCastException.
    */
   fun event(msg:String,tr:Throwable? = null,tag:String? =null){
      (strategy as StorehouseLogger).event(msg,tr,tag)
   }
   private var specialHandling :SpecialHandlerType = SpecialHandlerType.Normal()
}
