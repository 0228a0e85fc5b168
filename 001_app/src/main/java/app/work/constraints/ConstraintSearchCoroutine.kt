package app.work.constraints

import kotlinx.coroutines.flow.FlowCollector

// Emits the first state that differs from ConstraintsMet, or ConstraintsMet when none does.
suspend fun constraintSearch(scope: FlowCollector<ConstraintsState>, tasks: Array<ConstraintsState>) {
    val met = ConstraintsMet
    // The first non-met state wins. [Met, X, Y] emits X, and an empty array emits ConstraintsMet.
    val task = tasks.find { it != met } ?: met
    scope.emit(task)
}
