package com.torlelor.bbwa.issue;

/**
 * This defines the API for the finite state machine to determine what card or article to go to next
 *
 */
public interface AutoScrollController {
	/**
	 * Makes a page transition go to a specific state in the fsm
	 * @param state fsm's state
	 */
	void goToState(State state);
	
	/**
	 * Immediately dequeue all pending auto page requests
	 */
	void dequeueAll();
	
	/**
	 * Order the fsm to wait a certain amount of time before advancing to the next page
	 * @param milliSeconds wait time
	 */
	void queueNextPageRequest(long milliSeconds);
	
	
	
	public enum State {
			/**
			 * Eithers goes to the COVER or COMPLETED state depending on the contentVisit
			 */
			START{
				@Override
				public void proceed(AutoScrollController pagerController, int content){
					// Only a content value of 4 starts the cover countdown; any other value ends
					// auto scrolling at once, so no page request is queued.
					if(content == 4) {
						pagerController.goToState(COVER);
						// The state is set before the request is queued, so when the delay ends
						// the controller acts on COVER, whose proceed moves straight to COMPLETED.
						pagerController.queueNextPageRequest(COVER_DELAY);
					}
					else
						pagerController.goToState(COMPLETED);
				}
				
			},
			
			/**
			 * Go to the COMPLETED state
			 */
			COVER{
				@Override
				public void proceed(AutoScrollController pagerController, int content){
					pagerController.goToState(COMPLETED);
				}
			},
			
			/**
			 * Go to the COMPLETED state
			 */
			AD{
				@Override
				public void proceed(AutoScrollController pagerController, int content){
					pagerController.goToState(COMPLETED);
				}
			},
			
			/**
			 * Terminal state.. no more page transitions will be made, except for calls to {@link AutoScrollController#goToState(State)}
			 */
			COMPLETED{
				@Override
				public void proceed(AutoScrollController pagerController, int content){
					// No transition and no queued request, so calling proceed here any number of
					// times leaves the machine at rest.
					return;
				}
			};
			
			
		
			/**
			 * Goes to the next state immediately. Subclasses can ignore this and wait a specific amount of time before going to 
			 * the next state if necessary. 
			 * @param pagerController controller used to register callbacks to 
			 * @param content The number of the page being transitioned from
			 */
			public abstract void proceed(AutoScrollController pagerController, int content);
			
			/**
			 * Cancels auto advancement of pages from the current page. <strong>Note:</strong> this call does <strong>NOT</strong> cancel any state transitions
			 * @param pagerController  controller used to register callbacks to
			 */
			public void cancelTimer(AutoScrollController pagerController){
				pagerController.dequeueAll();
			};
			
			/**
			 * Call this on state transitions that should prematurely terminate auto scrolling of pages
			 * @param pagerController controller used to register callbacks to
			 */
			public void terminate(AutoScrollController pagerController){
				// The state is set to COMPLETED first and pending requests are dropped after it,
				// so a request already under way cannot advance past a finished machine.
				pagerController.goToState(COMPLETED);
				pagerController.dequeueAll();
			}
			
			/** number of milliseconds before going to the next page if the current page used to be the cover */
			private static final long COVER_DELAY = 10 * 1000;
			
			/** number of milliseconds before going to the next page  */
			private static final long AD_DELAY = 5 * 1000;
			
			
		};
}
