package app.library

// StateUpdateAction cases 0, 1, 2, 3, 6, 13 and 15: lambdas over types that exist nowhere in the app
// (Reply, TextItem, Payload, StateCallback) and that nothing constructs, most likely library lambdas
// merged into this class; case 8: the inline expansion of a lazy items(list) { ... } content block.
            // Cases 0, 2 and 6 all go through handleReply and differ only in the case number given
            // to StateCallback.
            0 -> handleReply(value as Reply, StateCallback(state, 0))
            1 -> appendItem(state, TextItem(value as String))
            2 -> handleReply(value as Reply, StateCallback(state, 1))
            3 -> mutableState.value = s8.o_2.G(
                s8.o_2.x(state.value as List<*>),
                TextItem(value as String)
            )

            6 -> handleReply(value as Reply, StateCallback(state, 2))
            8 -> {
                val scope = value as z.f_2
                val list = state.value as List<*>
                val size = list.size
                val contentType = ListIndexLambda(12, list)
                val itemContent = ListItemContent(0, list)
                scope.i0(size, contentType, w0.a_2(-632812321, true, itemContent))
            }

            13 -> mutableState.value = s8.p_2.l(PayloadItem(value as Payload))

            15 -> appendItem(state, TextItem(value as String))
